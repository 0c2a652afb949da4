# Differential expression of RNA-seq counts between two groups of samples with edgeR.
# Reads, in the working directory:
#   rnaSeqParameters.txt: FDR threshold, sizes of the two groups ("n1,n2"), dispersion (0 tagwise,
#     1 common, 2 Poisson), prior degrees of freedom of the tagwise dispersion
#   rnaSeqInputFile.txt: tab-delimited counts, an id column then the first group's samples and the
#     second group's
# Writes rnaSeqOutputFile.txt: the quoted id, logFC (second group over first), logCPM, PValue, FDR
# and the normalized counts per million of each sample, one line a gene whose FDR is within the
# threshold.
args <- commandArgs(trailingOnly = TRUE)
autoInstall <- length(args) > 0 && args[1] == "true"
if (!requireNamespace("edgeR", quietly = TRUE)) {
	if (!autoInstall) stop("The R package edgeR is not installed")
	if (!requireNamespace("BiocManager", quietly = TRUE)) install.packages("BiocManager", repos = "https://cloud.r-project.org")
	BiocManager::install("edgeR", ask = FALSE)
}
suppressMessages(library(edgeR))

params <- readLines("rnaSeqParameters.txt")
fdr <- as.numeric(params[1])
sizes <- as.integer(strsplit(params[2], ",", fixed = TRUE)[[1]])
dispType <- as.integer(params[3])
priorN <- as.numeric(params[4])

counts <- read.delim("rnaSeqInputFile.txt", row.names = 1, check.names = FALSE)
y <- DGEList(counts = round(as.matrix(counts)), group = factor(rep(1:2, sizes)))
y <- calcNormFactors(y)
if (dispType == 2) {
	et <- exactTest(y, dispersion = 0)
} else {
	y <- estimateCommonDisp(y)
	if (dispType == 0) {
		y <- estimateTagwiseDisp(y, prior.df = priorN)
		et <- exactTest(y, dispersion = "tagwise")
	} else {
		et <- exactTest(y, dispersion = "common")
	}
}
tab <- topTags(et, n = Inf, sort.by = "none")$table
tab <- cbind(tab, cpm(y)[rownames(tab), , drop = FALSE])
write.table(tab[tab$FDR <= fdr, ], "rnaSeqOutputFile.txt", sep = "\t", quote = TRUE)
